// Stand-in for the IM server that the SDK talks to: REST (express) and socket.io chat on one port, all state in memory.
'use strict';
const http = require('http');
const path = require('path');
const zlib = require('zlib');
const crypto = require('crypto');
const express = require('express');
const multer = require('multer');
const { Server } = require('socket.io');

const newId = () => crypto.randomBytes(12).toString('hex');
const now = () => Date.now();
// socket msgType <-> stored message type
const TYPES = { message: 1, voice: 2, image: 3, file: 4, VideoMsg: 5, PCardMsg: 7, combineMsg: 8, LBSMsg: 9, article: 10 };
const FILE_TYPES = [3, 4, 5];

let db, blobs, chunks, meetings;
const ALARM_CENTRE = '000000000000000000000150';
function reset() {
  db = { users: {}, tokens: {}, dialogs: {}, messages: [], friends: {}, requests: [], invitations: [], contacts: {},
    deviceTokens: {}, loginKeys: [], files: {}, uploads: {}, userFiles: [], articles: [], outbox: {}, devices: {}, nextUserId: 1001 };
  blobs = new Map(); // file name -> {buffer, type}
  chunks = new Map(); // upload hashCode -> {chunkIndex: Buffer}
  meetings = {}; // group call sessionID -> {members, online} (Sets)
  // the travel app's alarm centre, which its Mine tab calls after a one-key alarm
  const t = now();
  db.users[ALARM_CENTRE] = { top_dialogs: [], hidden_dialogs: [], mute_notifications: [], _id: ALARM_CENTRE, full_name: '报警指挥中心', created_at: t, updated_at: t };
}
reset();

// ---------- helpers ----------
class Fail extends Error { constructor(status, code, message) { super(message); this.status = status; this.code = code; } }
const params = req => ({ ...req.query, ...(req.body || {}) });
function str(req, key) {
  let v = params(req)[key];
  if (Array.isArray(v)) v = v[0];
  return v == null ? undefined : String(v);
}
// repeated keys and comma-joined values both give several ids
function ids(req, key) {
  const v = params(req)[key];
  return v == null ? [] : [].concat(v).flatMap(x => String(x).split(',')).map(s => s.trim()).filter(Boolean);
}
const uniq = a => [...new Set(a)];
const int = (v, dflt) => { const n = parseInt(v, 10); return Number.isNaN(n) ? dflt : n; };
function userView(u, extra) {
  const { password, old_password, ...rest } = u;
  return { ...rest, ...extra };
}
function mustUser(id) {
  const u = db.users[id];
  if (!u) throw new Fail(404, 404, 'unknown user ' + id);
  return u;
}
function mustDialog(id, me) {
  const d = db.dialogs[id];
  if (!d) throw new Fail(404, 31102, 'unknown dialog ' + id);
  if (me && !d.occupants_ids.includes(me)) throw new Fail(403, 50001, 'not an occupant of dialog ' + id);
  return d;
}
function dialogView(d, me) {
  const v = { _id: d._id, name: d.name, type: d.type, user_id: d.user_id, photo: d.photo, last_message: d.last_message,
    last_message_user_id: d.last_message_user_id, last_message_date_sent: d.last_message_date_sent,
    created_at: d.created_at, updated_at: d.updated_at, occupants_ids: d.occupants_ids,
    occupants: d.occupants_ids.filter(id => db.users[id]).map(id => userView(db.users[id], d.nicknames[id] ? { nick_name: d.nicknames[id] } : {})),
    xmpp_room_jid: d.xmpp_room_jid, unread_messages_count: d.unread[me] || 0, name_pinyin: d.name_pinyin };
  if (Object.keys(d.data).length) v.data = d.data;
  return v;
}
const visibleDialogs = u => Object.values(db.dialogs).filter(d => d.occupants_ids.includes(u._id) && !u.hidden_dialogs.includes(d._id));
const unhide = (uid, did) => { const u = db.users[uid]; if (u) u.hidden_dialogs = u.hidden_dialogs.filter(x => x !== did); };
// keys of dialog create/update that are not custom data
const isDialogKey = k => ['name', 'photo', 'type', 'occupants_ids', 'nick_name', '_id'].includes(k) || /^(push_all|pull_all)\[/.test(k);
function putCustomData(d, req) {
  for (const [k, v] of Object.entries(params(req))) if (!isDialogKey(k)) d.data[k] = [].concat(v).join(',');
}
const areFriends = (a, b) => !!(db.friends[a] && db.friends[a][b]);
const pendingRequest = (from, to) => db.requests.filter(r => r.applicantUserId === from && r.userId === to && r.status === '0').pop();
function requestBean(r, opration) {
  return { id: r.id, applicantUserId: r.applicantUserId, applicantUser: userView(db.users[r.applicantUserId]), userId: r.userId,
    user: userView(db.users[r.userId]), description: r.description, status: r.status, opration, createTime: r.createTime, updateTime: r.updateTime };
}
function befriend(a, b, memo, description) {
  const t = now();
  (db.friends[a] = db.friends[a] || {})[b] = { memo: memo || '', description: description || '', createTime: t, updateTime: t };
}
const contactPhones = owner => (db.contacts[owner] || []).map(c => String(c.phone || c.Phone || '')).filter(Boolean);
const pageOf = (list, page, size) => size > 0 ? list.slice((Math.max(page, 1) - 1) * size, Math.max(page, 1) * size) : list;
const baseUrl = req => `${req.protocol}://${req.get('host')}`;
function saveBlob(req, buffer, fileName, hashCode, type) {
  const known = hashCode && Object.values(db.files).find(f => f.hashCode === hashCode);
  if (known) return known.url; // same content already stored
  const name = newId() + '-' + path.basename(fileName || 'file').replace(/[^\w.\-]/g, '_');
  const url = `${baseUrl(req)}/files/${name}`;
  blobs.set(name, { buffer, type: type || 'application/octet-stream' });
  db.files[name] = { url, size: buffer.length, hashCode: hashCode || '', owner: req.me._id, fields: { ...req.body }, created_at: now() };
  return url;
}
function uploadState(up) {
  return { code: 200, data: { hasNext: !up.resourceUrl, resourceUrl: up.resourceUrl || '', uploadedChunks: up.uploadedChunks } };
}
// a file, image or video message puts the file on the sender's and the recipients' file disks
function addUserFiles(m) {
  const x = m.extra || {}, fileName = x.name || path.basename(String(m.message).split('?')[0]);
  const stored = Object.values(db.files).find(f => f.url === m.message);
  [m.sender_id, ...m.recipient_ids].forEach((uid, i) => {
    const own = i === 0 ? x.fileToken_own : m.recipient_ids.length === 1 ? x.fileToken_friend : null;
    db.userFiles.push({ fileName, fileToken: own || newId(), fileSize: Number(x.size) || (stored ? stored.size : 0), userId: uid,
      hashCode: stored ? stored.hashCode : '', createdTime: m.date_sent, fileType: x.file_type || path.extname(fileName).slice(1),
      fileUrl: m.message, params: { thumb: x.thumb || '', duration: Number(x.seconds) || 0 }, downLoad: 0, msgType: m.type, dialogId: m.dialog_id });
  });
}
// userId names a user's file disk, or a dialog: the own files of that dialog
function listFiles(req, word) {
  const id = str(req, 'userId') || req.me._id, types = str(req, 'fileTypes'), sort = str(req, 'sort');
  const owned = db.dialogs[id] ? f => f.userId === req.me._id && f.dialogId === id : f => f.userId === id;
  let list = db.userFiles.filter(f => owned(f) && (types == null || String(f.msgType) === types)
    && (!word || f.fileName.toLowerCase().includes(word.toLowerCase())));
  list = list.sort((a, b) => sort === '1' ? a.createdTime - b.createdTime : b.createdTime - a.createdTime);
  return pageOf(list, int(str(req, 'page'), 1), int(str(req, 'size'), 0));
}
// a w x h PNG of one RGB colour
function png(w, h, rgb) {
  const chunk = (type, data) => {
    const body = Buffer.concat([Buffer.from(type), data]), out = Buffer.alloc(body.length + 8);
    out.writeUInt32BE(data.length, 0); body.copy(out, 4); out.writeUInt32BE(zlib.crc32(body), body.length + 4);
    return out;
  };
  const head = Buffer.alloc(13), row = Buffer.alloc(1 + w * 3); // row: filter byte 0, then the pixels
  head.writeUInt32BE(w, 0); head.writeUInt32BE(h, 4); head.set([8, 2, 0, 0, 0], 8); // 8-bit RGB
  for (let x = 0; x < w; x++) row.set(rgb, 1 + x * 3);
  return Buffer.concat([Buffer.from('89504e470d0a1a0a', 'hex'), chunk('IHDR', head),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(h).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}

// ---------- socket delivery ----------
let io;
const userSockets = uid => [...io.sockets.sockets.values()].filter(s => s.data.userId === uid);
const currentDevice = uid => (db.devices[uid] || {}).current;
// drops a connection so that the client notices at once and reconnects: a websocket is cut (the
// 1.x Java client leaves a close frame unanswered), polling is closed; a connection that is upgrading
// is dropped once it is on the websocket (a close in the middle of the upgrade never reaches that client)
function kick(s) {
  if (s.conn.upgrading) return s.conn.once('upgrade', () => kick(s));
  const ws = s.conn.transport && s.conn.transport.socket;
  if (ws && typeof ws.terminate === 'function') ws.terminate(); else s.conn.close();
}
function emitBatch(socket, uid, batch) {
  // the client acks with the string '{"ackId":"..."}'; the batch is then done
  socket.emit('easyrtcMsg', batch, () => { db.outbox[uid] = (db.outbox[uid] || []).filter(b => b.ackId !== batch.ackId); });
}
// each entry goes to each user as its own batch, kept until acked
function deliver(uids, entry) {
  for (const uid of uniq(uids)) {
    const batch = { ackId: newId(), list: [entry] };
    (db.outbox[uid] = db.outbox[uid] || []).push(batch);
    userSockets(uid).filter(s => s.data.authed && s.data.device === currentDevice(uid)).forEach(s => emitBatch(s, uid, batch));
  }
}
const notify = (uids, msgType, msgData, sender, room) => deliver(uids, { msgType, senderEasyrtcid: sender, msgData, targetRoom: room || '' });

// ---------- REST ----------
const app = express();
app.set('query parser', 'simple');
app.use(express.json({ limit: '10mb' }));
app.use(express.urlencoded({ extended: false, limit: '10mb' }));
const upload = multer({ storage: multer.memoryStorage() }).single('uploadFile');

// admin (used by the tests, no session token)
app.post('/admin/users', (req, res) => {
  const b = req.body || {};
  let id = b._id != null ? String(b._id) : null;
  if (id && db.users[id]) throw new Fail(409, 409, 'user exists: ' + id);
  while (!id || db.users[id]) id = String(db.nextUserId++);
  const t = now();
  const u = db.users[id] = { top_dialogs: [], hidden_dialogs: [], mute_notifications: [], ...b, _id: id, created_at: t, updated_at: t };
  const token = newId();
  db.tokens[token] = id;
  res.json({ user: userView(u), token });
});
app.post('/admin/tokens', (req, res) => {
  const id = String((req.body || {}).userId);
  mustUser(id);
  const token = newId();
  db.tokens[token] = id;
  res.json({ token });
});
app.post('/admin/reset', (req, res) => { io.disconnectSockets(true); reset(); res.json({ code: 200 }); });
app.get('/admin/state', (req, res) => res.json(db));
app.get('/files/:name', (req, res) => {
  const f = blobs.get(req.params.name);
  if (!f) throw new Fail(404, 404, 'no such file');
  res.type(f.type).send(f.buffer);
});
// map snapshot of location messages: a plain PNG of the asked size (the map keys are ignored)
app.get('/staticimage/v2', (req, res) => {
  const side = (key, dflt) => Math.min(Math.max(int(str(req, key), dflt), 1), 1024);
  res.type('image/png').send(png(side('width', 300), side('height', 150), [0xe5, 0xe3, 0xdf]));
});

// everything else needs the session token
app.use((req, res, next) => {
  const uid = db.tokens[req.get('sessionToken')];
  // 403, not 401: the JDK's HttpURLConnection drops a 401 reply's body on a streamed POST, where the SDK reads the 10004
  if (!uid || !db.users[uid]) throw new Fail(403, 10004, 'invalid or missing session token');
  req.me = db.users[uid];
  next();
});

// auth
app.get('/auth/verifyIms', (req, res) => {
  const privilege = !['0', 'false'].includes(String(req.me.isIMS));
  res.json({ codeStatus: 200, message: privilege ? 'IMS enabled' : 'IMS not enabled', privilege });
});
app.post('/auth/registerDeviceToken', (req, res) => {
  const deviceToken = str(req, 'deviceToken');
  if (!deviceToken) throw new Fail(400, 400, 'deviceToken required');
  db.deviceTokens[str(req, 'userId') || req.me._id] = { deviceToken, deviceType: str(req, 'deviceType'), applicationId: str(req, 'applicationId') };
  res.json({ code: 200 });
});
app.post('/auth/registerByCode', (req, res) => {
  const loginKey = str(req, 'loginKey');
  if (!loginKey) throw new Fail(400, 400, 'loginKey required');
  db.loginKeys.push({ loginKey, userId: req.me._id, time: now() });
  res.json({ code: 200 });
});

// users
app.get('/addressBook/user/selectUserByAppUserId', (req, res) => {
  const id = str(req, 'appUserId');
  const u = Object.values(db.users).find(x => x.appUserId != null && String(x.appUserId) === id) || db.users[id];
  if (!u) throw new Fail(404, 404, 'no user for appUserId ' + id);
  res.json({ code: 200, message: 'ok', data: userView(u) });
});
app.get('/users', (req, res) => res.json(ids(req, 'ids').filter(id => db.users[id]).map(id => userView(db.users[id]))));
app.get('/users/location', (req, res) => res.json({ region: req.me.region || '' }));
app.get('/users/:id', (req, res) => res.json(userView(mustUser(req.params.id))));
app.put('/users/:id', (req, res) => {
  const u = mustUser(req.params.id);
  if (u !== req.me) throw new Fail(403, 403, 'only the own user can be updated');
  for (const k of ['password', 'full_name', 'avatar', 'gender', 'about', 'region', 'email', 'phone', 'office_phone', 'sip_account']) {
    if (str(req, k) != null) u[k] = str(req, k);
  }
  u.updated_at = now();
  res.json(userView(u));
});

// friends
app.get('/friend/findFriendShipByUserID', (req, res) => {
  const me = req.me, since = int(str(req, 'startTime'), 0), mine = db.friends[me._id] || {};
  const friends = Object.entries(mine).filter(([id, f]) => db.users[id] && f.updateTime > since)
    .map(([id, f]) => userView(db.users[id], { memo: f.memo, isFriend: true }));
  const all = [userView(me), ...friends], page = int(str(req, 'page'), 1), perPage = int(str(req, 'per_page'), 100);
  res.json({ friendSchemas: pageOf(all, page, perPage), current_page: page, per_page: perPage, total_entries: all.length });
});
app.post('/friend/addFriendRequest', (req, res) => {
  const me = req.me._id, to = str(req, 'userId');
  mustUser(to);
  if (to === me) throw new Fail(400, 400, 'cannot befriend yourself');
  if (areFriends(me, to)) return res.json({ code: 302, message: 'already friends' });
  const t = now();
  let r = pendingRequest(me, to);
  if (!r) db.requests.push(r = { id: newId(), applicantUserId: me, userId: to, status: '0', createTime: t });
  Object.assign(r, { memo: str(req, 'memo') || '', description: str(req, 'description') || '', updateTime: t });
  const bean = requestBean(r, 'add');
  notify([to], 'Ntf:friend', bean, me);
  res.json({ code: 200, message: 'ok', data: bean });
});
app.post('/friend/updateFriendRequestStatus', (req, res) => {
  const me = req.me._id, from = str(req, 'applicantId'), status = str(req, 'status');
  const r = pendingRequest(from, me) || db.requests.filter(x => x.applicantUserId === from && x.userId === me).pop();
  if (!r) throw new Fail(404, 404, 'no friend request from ' + from);
  if (!status) throw new Fail(400, 400, 'status required');
  Object.assign(r, { status, updateTime: now() });
  if (status === '1') {
    befriend(me, from, str(req, 'memo'), '');
    befriend(from, me, r.memo, r.description);
    const back = pendingRequest(me, from);
    if (back) Object.assign(back, { status: '1', updateTime: r.updateTime });
  }
  notify([from], 'Ntf:friend', requestBean(r, 'update'), me);
  res.json({ createTime: r.createTime, updateTime: r.updateTime });
});
app.post('/friend/removeFriendSchemas', (req, res) => {
  const me = req.me._id, id = str(req, 'friendId');
  if (db.friends[me]) delete db.friends[me][id];
  if (db.friends[id]) delete db.friends[id][me];
  res.json({ code: 200 });
});
app.post('/friend/updateFriendSchemas', (req, res) => {
  const f = (db.friends[req.me._id] || {})[str(req, 'friendId')];
  if (!f) throw new Fail(404, 404, 'not a friend: ' + str(req, 'friendId'));
  Object.assign(f, { memo: str(req, 'memo') ?? f.memo, description: str(req, 'description') ?? f.description, updateTime: now() });
  res.json({ code: 200 });
});
app.get('/friend/findFriendInfo', (req, res) => {
  const me = req.me._id, id = str(req, 'friendId'), mine = pendingRequest(me, id), theirs = pendingRequest(id, me);
  res.json({ isFriend: String(areFriends(me, id)), friendRequestStatus: mine && theirs ? '3' : mine ? '1' : theirs ? '2' : '0',
    friendRequestDescription: (theirs || mine || {}).description || '' });
});
app.get('/friend/isEachFriend', (req, res) => {
  const me = req.me._id, id = str(req, 'friendId');
  res.json({ message: String(areFriends(me, id) && areFriends(id, me)) });
});
// people you may know: users whose phone is in my saved contacts
app.get('/friend/getRecommendationUser', (req, res) => {
  const me = req.me._id, phones = contactPhones(me);
  const list = Object.values(db.users).filter(u => u._id !== me && !areFriends(me, u._id) && phones.includes(String(u.phone)));
  res.json(pageOf(list, 1, int(str(req, 'size'), 0)).map(u => userView(u)));
});
// a newly registered user gets a friend request from everyone who invited the phone
app.post('/friend/register/recommendationUser', (req, res) => {
  const me = req.me, t = now();
  const invites = db.invitations.filter(i => i.phone === String(me.phone) && !i.registered && db.users[i.inviterId] && i.inviterId !== me._id);
  for (const i of invites) {
    i.registered = me._id;
    if (areFriends(i.inviterId, me._id) || pendingRequest(i.inviterId, me._id)) continue;
    const r = { id: newId(), applicantUserId: i.inviterId, userId: me._id, status: '0', memo: '', description: 'invitation', createTime: t, updateTime: t };
    db.requests.push(r);
    notify([me._id], 'Ntf:friend', requestBean(r, 'add'), i.inviterId);
  }
  res.json({ code: 200, data: invites.length });
});
app.post('/friend/invitation/sendInvitation', (req, res) => {
  const phone = str(req, 'phone');
  if (!phone) throw new Fail(400, 400, 'phone required');
  db.invitations.push({ inviterId: req.me._id, phone, time: now() });
  res.json({ code: 200 });
});
app.get('/friend/invitation/getInviter', (req, res) => {
  const me = req.me, size = int(str(req, 'size'), 0), phone = String(me.phone);
  const inviter = uniq(db.invitations.filter(i => i.phone === phone).map(i => i.inviterId)).filter(id => db.users[id] && id !== me._id);
  const recommendation = Object.keys(db.contacts).filter(o => o !== me._id && db.users[o] && !areFriends(me._id, o) && contactPhones(o).includes(phone));
  res.json({ inviter: pageOf(inviter, 1, size).map(id => userView(db.users[id])), recommendation: pageOf(recommendation, 1, size).map(id => userView(db.users[id])) });
});
function contactsJson(req) {
  try {
    const j = JSON.parse(str(req, 'contactsJson'));
    return { owner: j.id != null ? String(j.id) : req.me._id, list: j.contactsSchemas || [] };
  } catch (e) { throw new Fail(400, 400, 'contactsJson is not valid JSON'); }
}
app.post('/contacts/saveContactsSchema', (req, res) => {
  const { owner, list } = contactsJson(req), phones = list.map(c => String(c.phone || c.Phone || ''));
  db.contacts[owner] = (db.contacts[owner] || []).filter(c => !phones.includes(String(c.phone || c.Phone || ''))).concat(list);
  res.json({ code: 200 });
});
app.post('/contacts/removeContactsSchema', (req, res) => {
  const { owner, list } = contactsJson(req), phones = list.map(c => String(c.phone || c.Phone || ''));
  db.contacts[owner] = (db.contacts[owner] || []).filter(c => !phones.includes(String(c.phone || c.Phone || '')));
  res.json({ code: 200 });
});

// dialogs
app.post('/chat/Dialog', (req, res) => {
  const me = req.me._id, type = int(str(req, 'type'), 0);
  if (![1, 2, 3].includes(type)) throw new Fail(400, 400, 'type must be 1, 2 or 3');
  const occupants = uniq([me, ...ids(req, 'occupants_ids')]);
  occupants.forEach(mustUser);
  if (type === 3) {
    if (occupants.length !== 2) throw new Fail(400, 400, 'a private dialog has exactly two occupants');
    const known = Object.values(db.dialogs).find(d => d.type === 3 && occupants.every(id => d.occupants_ids.includes(id)));
    if (known) { unhide(me, known._id); return res.json(dialogView(known, me)); }
  }
  const t = now(), id = newId(), name = str(req, 'name') || '';
  // 0 until a message: the SDK parses the send date of findDialogsInfo as a number
  const d = db.dialogs[id] = { _id: id, name, type, user_id: me, photo: str(req, 'photo') || '', occupants_ids: occupants, data: {},
    nicknames: {}, unread: {}, last_message: '', last_message_user_id: '', last_message_date_sent: 0, created_at: t, updated_at: t,
    xmpp_room_jid: id + '@conference.im', name_pinyin: name };
  putCustomData(d, req);
  notify(occupants.filter(o => o !== me), 'Ntf:Dialog', { dialogID: id }, me, id);
  res.json(dialogView(d, me));
});
app.get('/chat/Dialog', (req, res) => {
  const me = req.me, only = ids(req, '_id').concat(ids(req, '_id[in]'));
  let list = only.length ? Object.values(db.dialogs).filter(d => only.includes(d._id) && d.occupants_ids.includes(me._id)) : visibleDialogs(me);
  list.sort((a, b) => (b.last_message_date_sent || b.updated_at) - (a.last_message_date_sent || a.updated_at));
  const skip = int(str(req, 'skip'), 0), limit = int(str(req, 'limit'), 100);
  res.json({ total_entries: list.length, skip, limit, dialogs: list.slice(skip, skip + limit).map(d => dialogView(d, me._id)) });
});
app.post('/chat/allType', (req, res) => res.json({ data: { topDialogs: req.me.top_dialogs, muteNotifications: req.me.mute_notifications,
  userDialogs: visibleDialogs(req.me).map(d => d._id) } }));
// the client pushes the dialogs it holds: they become visible again for this user
app.put('/chat/Dialog/UserDialogs', (req, res) => {
  const me = req.me;
  ids(req, 'dialogs').filter(id => db.dialogs[id] && db.dialogs[id].occupants_ids.includes(me._id)).forEach(id => unhide(me._id, id));
  res.json({ userDialogs: visibleDialogs(me).map(d => d._id) });
});
app.get('/chat/Dialog/findDialogsInfo', (req, res) => res.json(ids(req, 'dialogIds')
  .filter(id => db.dialogs[id] && db.dialogs[id].occupants_ids.includes(req.me._id)).map(id => dialogView(db.dialogs[id], req.me._id))));
// type "1": messages after lastMessageId, otherwise the ones before it (or the latest), oldest first
app.get('/chat/Dialog/getRecords/:id', (req, res) => {
  const d = mustDialog(req.params.id, req.me._id), all = db.messages.filter(m => m.dialog_id === d._id);
  const limit = int(str(req, 'limit'), 20), at = all.findIndex(m => m._id === str(req, 'lastMessageId'));
  let list;
  if (at < 0) list = all.slice(-limit);
  else if (str(req, 'type') === '1') list = all.slice(at + 1, at + 1 + limit);
  else list = all.slice(Math.max(0, at - limit), at);
  res.json({ count: all.length, pullCount: list.length, messageList: list });
});
app.get('/chat/Dialog/getDialogsRecords', (req, res) => {
  const limit = int(str(req, 'limit'), 20);
  const dialogs = ids(req, 'dialogIds').filter(id => db.dialogs[id] && db.dialogs[id].occupants_ids.includes(req.me._id));
  const per = dialogs.map(id => db.messages.filter(m => m.dialog_id === id));
  const list = per.flatMap(all => all.slice(-limit));
  res.json({ count: per.reduce((n, all) => n + all.length, 0), pullCount: list.length, messageList: list });
});
app.put('/chat/Dialog/:id', (req, res) => {
  const me = req.me._id, d = mustDialog(req.params.id, me), before = d.occupants_ids;
  if (str(req, 'name') != null) d.name = d.name_pinyin = str(req, 'name');
  if (str(req, 'photo') != null) d.photo = str(req, 'photo');
  if (str(req, 'nick_name') != null) d.nicknames[me] = str(req, 'nick_name');
  const push = ids(req, 'push_all[occupants_ids]'), pull = ids(req, 'pull_all[occupants_ids]');
  push.forEach(mustUser);
  d.occupants_ids = uniq([...before, ...push]).filter(id => !pull.includes(id));
  push.forEach(id => unhide(id, d._id));
  putCustomData(d, req);
  d.updated_at = now();
  notify(uniq([...before, ...d.occupants_ids]).filter(o => o !== me), 'Ntf:Dialog', { dialogID: d._id }, me, d._id);
  res.json(dialogView(d, me));
});
app.post('/chat/Dialog/:id/hide', (req, res) => {
  const u = req.me, d = mustDialog(req.params.id, u._id);
  if (!u.hidden_dialogs.includes(d._id)) u.hidden_dialogs.push(d._id);
  res.json({ code: 200, data: u.hidden_dialogs });
});
app.post('/chat/Dialog/:id/read', (req, res) => {
  const me = req.me._id, d = mustDialog(req.params.id, me);
  d.unread[me] = 0;
  db.messages.filter(m => m.dialog_id === d._id && !m.read_ids.includes(me)).forEach(m => m.read_ids.push(me));
  notify(d.occupants_ids.filter(o => o !== me), 'message:read', { dialog_id: d._id }, me, d._id);
  res.json({ code: 200 });
});
for (const [flag, key] of [['mute', 'mute_notifications'], ['top', 'top_dialogs']]) {
  app.post(`/chat/Dialog/:id/${flag}`, (req, res) => {
    const u = req.me, d = mustDialog(req.params.id, u._id);
    if (!u[key].includes(d._id)) u[key].push(d._id);
    res.json({ code: 200, data: u[key] });
  });
  app.delete(`/chat/Dialog/:id/${flag}`, (req, res) => {
    const u = req.me, d = mustDialog(req.params.id, u._id);
    u[key] = u[key].filter(x => x !== d._id);
    res.json({ code: 200, data: u[key] });
  });
}

// revoke: only the sender; the message leaves the history and the file disks, the other occupants are told
app.post('/chat/Message/:id/revoke', (req, res) => {
  const me = req.me._id, m = db.messages.find(x => x._id === req.params.id);
  if (!m) throw new Fail(404, 404, 'unknown message ' + req.params.id);
  if (m.sender_id !== me) throw new Fail(403, 50001, 'only the sender may revoke a message');
  db.messages = db.messages.filter(x => x !== m);
  db.userFiles = db.userFiles.filter(f => !(f.dialogId === m.dialog_id && f.fileUrl === m.message && f.createdTime === m.date_sent));
  const d = db.dialogs[m.dialog_id];
  notify((d ? d.occupants_ids : m.recipient_ids).filter(o => o !== me), 'revoke', { _id: m._id, dialog_id: m.dialog_id }, me, m.dialog_id);
  res.json({ code: 200 });
});

// uploads
app.post('/resource/upload', upload, (req, res) => {
  if (!req.file) throw new Fail(400, 400, 'uploadFile part required');
  res.json({ code: 200, data: saveBlob(req, req.file.buffer, req.file.originalname, str(req, 'hashCode'), req.file.mimetype) });
});
app.post('/resource/upload/splitDetail', (req, res) => {
  const hashCode = str(req, 'hashCode'), total = int(str(req, 'totalChunkNum'), 0);
  if (!hashCode || total < 1) throw new Fail(400, 400, 'hashCode and totalChunkNum required');
  let up = db.uploads[hashCode];
  if (!up) {
    up = db.uploads[hashCode] = { hashCode, totalChunkNum: total, fileName: str(req, 'fileName') || 'file', fileSize: int(str(req, 'fileSize'), 0),
      isMessage: str(req, 'isMessage'), thumb: str(req, 'thumb'), owner: req.me._id, uploadedChunks: [], resourceUrl: '' };
    const known = Object.values(db.files).find(f => f.hashCode === hashCode);
    if (known) up.resourceUrl = known.url;
  }
  res.json(uploadState(up));
});
app.post('/resource/splitUpload', upload, (req, res) => {
  const up = db.uploads[str(req, 'hashCode')], index = int(str(req, 'chunkIndex'), 0);
  if (!up) throw new Fail(404, 404, 'no splitDetail for hashCode ' + str(req, 'hashCode'));
  if (!req.file || index < 1 || index > up.totalChunkNum) throw new Fail(400, 400, 'uploadFile and chunkIndex 1..' + up.totalChunkNum + ' required');
  if (!up.resourceUrl) {
    const parts = chunks.get(up.hashCode) || {};
    chunks.set(up.hashCode, parts);
    parts[index] = req.file.buffer;
    if (!up.uploadedChunks.includes(index)) up.uploadedChunks.push(index);
    up.uploadedChunks.sort((a, b) => a - b);
    if (up.uploadedChunks.length === up.totalChunkNum) {
      const whole = Buffer.concat(up.uploadedChunks.map(i => parts[i]));
      up.resourceUrl = saveBlob(req, whole, up.fileName, up.hashCode);
      chunks.delete(up.hashCode);
    }
  }
  res.json(uploadState(up));
});

// file disk
app.get('/chat/ambryFile/findAllFiles', (req, res) => res.json(listFiles(req)));
app.get('/chat/ambryFile/findFilesByWord', (req, res) => res.json(listFiles(req, str(req, 'word') || '')));
app.post('/chat/ambryFile/downLoadFile', (req, res) => {
  const id = str(req, 'fileId');
  const f = db.userFiles.find(x => x.fileToken === id && x.userId === req.me._id) || db.userFiles.find(x => x.fileToken === id);
  if (!f) throw new Fail(404, 404, 'no such file ' + id);
  if (f.userId === req.me._id) f.downLoad = 1;
  res.json({ code: 200, data: f.fileUrl });
});
// targets are user ids, or dialog ids meaning the dialog's other occupants
app.post('/chat/ambryFile/forwardFiles', (req, res) => {
  const me = req.me._id;
  const targets = uniq(ids(req, 'senderIds').flatMap(id => db.users[id] ? [id]
    : db.dialogs[id] && db.dialogs[id].occupants_ids.includes(me) ? db.dialogs[id].occupants_ids.filter(o => o !== me) : []));
  const files = ids(req, 'fileIds').map(id => db.userFiles.find(x => x.fileToken === id && x.userId === me) || db.userFiles.find(x => x.fileToken === id));
  if (!files.length || files.includes(undefined)) throw new Fail(404, 404, 'unknown file id');
  if (!targets.length) throw new Fail(404, 404, 'unknown user or dialog');
  const tokens = [];
  for (const uid of targets) for (const f of files) {
    const copy = { ...f, params: { ...f.params }, userId: uid, fileToken: newId(), createdTime: now(), downLoad: 0 };
    db.userFiles.push(copy);
    tokens.push(copy.fileToken);
  }
  res.json({ code: 200, data: tokens.join(',') });
});
app.delete('/chat/ambryFile/bulkDeleteFile/:ids', (req, res) => {
  const gone = req.params.ids.split(',').map(s => s.trim());
  const removed = db.userFiles.filter(f => f.userId === req.me._id && gone.includes(f.fileToken));
  db.userFiles = db.userFiles.filter(f => !removed.includes(f));
  res.json(removed);
});

// articles
for (const action of ['sendArticles', 'transmitArticles', 'clickArticleLinks']) {
  app.post(`/chat/article/${action}`, (req, res) => {
    db.articles.push({ action, url: str(req, 'url'), dialogId: str(req, 'dialogId'), userId: req.me._id, time: now() });
    res.json({ code: 200 });
  });
}

app.use((req, res) => { throw new Fail(404, 404, `no endpoint ${req.method} ${req.path}`); });
app.use((err, req, res, next) => {
  const status = err instanceof Fail ? err.status : err instanceof multer.MulterError ? 400 : err.status || 500;
  if (status === 500) console.error(err);
  res.status(status).json({ code: err.code && typeof err.code === 'number' ? err.code : status, message: err.message });
});

// ---------- socket.io chat ----------
const server = http.createServer(app);
io = new Server(server, { allowEIO3: true, cors: { origin: true } });
io.use((socket, next) => {
  const q = socket.handshake.query, uid = db.tokens[q.sessionToken];
  if (!uid || !db.users[uid] || (q.userId && q.userId !== uid)) return next(new Error('10004 invalid session token'));
  socket.data = { userId: uid, device: String(q.deviceToken || ''), session: q.sessionToken, authed: false };
  next();
});
const errorAck = code => ({ msgType: 'error', msgData: { errorCode: code } });
const parse = m => { if (typeof m !== 'string') return m || {}; try { return JSON.parse(m); } catch (e) { return {}; } };

// call signaling goes at once to the connected devices and is never kept: a late call would ring a stale session
function sendNow(uids, sender, msgData) {
  const entry = { msgType: 'signaling', senderEasyrtcid: sender, msgData, targetRoom: '' };
  for (const uid of uniq(uids.map(String))) userSockets(uid).filter(s => s.data.authed && s.data.device === currentDevice(uid))
    .forEach(s => s.emit('easyrtcMsg', { ackId: newId(), list: [entry] }, () => {}));
}
// to "kurento" the server plays the media server of group calls: it answers offers and relays the rest to the members
function relaySignaling(socket, msg, reply) {
  const uid = socket.data.userId, data = parse(msg.msgData), type = data.signalType, opponents = (data.opponentsIDs || []).map(String);
  const d = db.dialogs[data.dialogID];
  if (!d || !d.occupants_ids.includes(uid)) return reply(errorAck(50001));
  reply({ msgType: 'signaling' });
  if (msg.targetEasyrtcid !== 'kurento') return sendNow([msg.targetEasyrtcid], uid, data);
  let m = meetings[data.sessionID], fresh = false;
  if (!m) {
    if (type !== 'call' && type !== 'join') return;
    m = meetings[data.sessionID] = { members: new Set([String(data.callerID), ...opponents]), online: new Set() };
    fresh = true;
  }
  const others = () => [...m.members].filter(x => x !== uid), relay = () => sendNow(others(), uid, data);
  const answer = () => {
    m.members.add(uid); m.online.add(uid);
    const sdp = 'v=0 m=audio' + (String(data.conferenceType).endsWith('_VIDEO') ? ' m=video' : '');
    sendNow([uid], 'kurento', { ...data, signalType: 'accept', sdp, onlineOpponents: [...m.online] });
  };
  switch (type) {
    case 'call': answer(); if (fresh) sendNow(opponents, uid, data); break;
    case 'accept': case 'join': answer(); relay(); break;
    case 'reject': case 'busy': relay(); m.members.delete(uid); break;
    case 'hangUp': relay(); m.members.delete(uid); m.online.delete(uid);
      if (String(data.isEnd) === 'true' || !m.online.size) delete meetings[data.sessionID];
      break;
    case 'outTime': relay(); m.members.delete(String(data.userID)); break;
    case 'inform': { const before = others(); (data.newOpponents || []).forEach(x => m.members.add(String(x))); sendNow(before, uid, data); break; }
    case 'startCount': relay(); break;
    default: // iceCandidates: the stand-in has no media to feed them to
  }
}

io.on('connection', socket => {
  const uid = socket.data.userId;
  // latest device wins: a new device takes over, the superseded one (same session) is refused from then on
  socket.on('easyrtcAuth', (msg, ack) => {
    const reply = typeof ack === 'function' ? ack : () => {};
    const dev = db.devices[uid] = db.devices[uid] || { current: null, session: null, superseded: [] };
    const { device, session } = socket.data;
    if (dev.current !== device) {
      if (dev.superseded.includes(device + '|' + session)) return reply(errorAck(400));
      if (dev.current != null) {
        dev.superseded.push(dev.current + '|' + dev.session);
        userSockets(uid).filter(s => s.data.device === dev.current).forEach(s => { s.data.authed = false; kick(s); });
      }
      dev.current = device;
    }
    dev.session = session;
    socket.data.authed = true;
    reply({ msgType: 'token', msgData: { easyrtcid: uid } });
    (db.outbox[uid] || []).forEach(b => emitBatch(socket, uid, b));
  });
  socket.on('easyrtcMsg', (raw, ack) => {
    const reply = typeof ack === 'function' ? ack : () => {};
    const msg = parse(raw);
    if (!socket.data.authed || socket.data.device !== currentDevice(uid)) return reply(errorAck(400));
    if (msg.msgType === 'signaling') return relaySignaling(socket, msg, reply);
    const d = db.dialogs[msg.targetRoom];
    if (!d) return reply(errorAck(31102));
    if (!d.occupants_ids.includes(uid)) return reply(errorAck(50001));
    const data = parse(msg.msgData), others = d.occupants_ids.filter(o => o !== uid), t = now();
    const m = { _id: newId(), dialog_id: d._id, sender_id: uid, message: data.message == null ? '' : data.message, type: TYPES[msg.msgType] || 0,
      date_sent: t, extra: data.extra || {}, recipient_ids: others, read_ids: [uid] };
    if (m.type) { // chat messages are stored; other types are only relayed
      db.messages.push(m);
      Object.assign(d, { last_message: String(m.message), last_message_user_id: uid, last_message_date_sent: t, updated_at: t });
      others.forEach(o => { d.unread[o] = (d.unread[o] || 0) + 1; });
      d.occupants_ids.forEach(o => unhide(o, d._id));
      if (FILE_TYPES.includes(m.type)) addUserFiles(m);
    }
    reply({ msgType: msg.msgType, msgData: m });
    deliver(others, { msgType: msg.msgType, senderEasyrtcid: uid, msgData: m, targetRoom: d._id });
  });
});

server.listen(Number(process.env.PORT || 3000), () => console.log(`IM server listening on ${server.address().port}`));
